/*
 * Runnable that posts the big-picture notification using the context and PushInfo stored on its
 * BigPictureLoader.
 */
package com.lorrerex.push.core.notify;

final class BigPictureCallback implements Runnable {
    private final BigPictureLoader loader;

    BigPictureCallback(BigPictureLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        NotificationBuilder.showLoadedPicture(loader.context, loader.pushInfo);
    }
}
