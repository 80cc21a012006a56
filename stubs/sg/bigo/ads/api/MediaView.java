// Stand-in for Bigo's media view (no reachable registry serves the SDK): holds the video's controller.
package sg.bigo.ads.api;

public class MediaView {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
