package pdd.app.y2016;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The permission name is built on the free application id.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "pdd.app.y2016.free.permission.C2D_MESSAGE";
  }
}
