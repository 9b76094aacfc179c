package android.os;

/**
 * Test-runtime stand-in for android.os.Build, seen only by code outside Robolectric's sandbox
 * (classes the JVM's application class loader loads, e.g. conscrypt, or RxJava 1's
 * Class.forName("android.os.Build$VERSION", true, ClassLoader.getSystemClassLoader())).
 * The real class from android-all cannot initialise there. Sandboxed code still gets the real
 * Build from the SDK jar. Not used by javac.
 */
public class Build {
  public static final String UNKNOWN = "unknown";
  public static final String MODEL = "robolectric";
  public static final String MANUFACTURER = "unknown";
  public static final String BRAND = "unknown";
  public static final String DEVICE = "robolectric";
  public static final String FINGERPRINT = "robolectric";

  public static class VERSION {
    public static final int SDK_INT = 0;
    public static final String RELEASE = "";
    public static final String CODENAME = "REL";
  }
}
