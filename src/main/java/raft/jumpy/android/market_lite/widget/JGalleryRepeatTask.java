/*
 * Replays the gallery's stored key event and then reposts itself, so it repeats until it is
 * removed from the handler.
 */
package raft.jumpy.android.market_lite.widget;

final class JGalleryRepeatTask implements Runnable {

    final JGallery gallery;

    JGalleryRepeatTask(JGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        gallery.onKeyDown(gallery.keyCode, gallery.keyEvent);
        // The delay is a quarter of animationDuration; for example, 400 gives 100 ms.
        gallery.getHandler().postDelayed(this, (gallery.animationDuration >> 2));
    }
}
