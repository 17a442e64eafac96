/*
 * Registers the six face images of a named skybox with the factory, each under a fixed key and
 * read from the folder /images/skybox/ followed by that name. Both boolean flags are passed as
 * false for every face; for a name such as night, the back face is read from
 * /images/skybox/night/sb_back.jpg.
 */
package raft.jumpy;

public final class SkyboxLoader {

    public static void loadSkybox(final WidgetFactory factory, final String skybox) {

        factory.createElement("SB_BACK.JPG", "/images/skybox/" + skybox
                + "/sb_back.jpg", false, false);
        factory.createElement("SB_FRONT.JPG", "/images/skybox/" + skybox
                + "/sb_front.jpg", false, false);
        factory.createElement("SB_LEFT.JPG", "/images/skybox/" + skybox
                + "/sb_left.jpg", false, false);
        factory.createElement("SB_RIGHT.JPG", "/images/skybox/" + skybox
                + "/sb_right.jpg", false, false);
        factory.createElement("SB_BOTTO.JPG", "/images/skybox/" + skybox
                + "/sb_bottom.jpg", false, false);
        factory.createElement("SB_TOP.JPG", "/images/skybox/" + skybox
                + "/sb_top.jpg", false, false);
    }
}
