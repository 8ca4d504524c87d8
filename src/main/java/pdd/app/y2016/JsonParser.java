package pdd.app.y2016;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class JsonParser {

    /**
     * Reads a JSON array of strings, such as the answers column, into a list in its order.
     */
    public static ArrayList<String> readStringArr(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) list.add(arr.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
