// Stand-in for the form platform's resource manager: answers the text in the code's own language.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
