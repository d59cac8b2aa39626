package z6;

public class ApiConfig {

    // The shop's server, ending in '/'. A setting: -DbaseUrl=... points it elsewhere (the server
    // stand-in of stubs/server listens on this machine).
    public static String baseUrl = System.getProperty("baseUrl", "http://127.0.0.1:8080/");

    // The logged-in user's id, "0" for a guest. MainActivity loads it from the stored login.
    public static String uid = "0";

    public static boolean nestedSubCats = false;
}
