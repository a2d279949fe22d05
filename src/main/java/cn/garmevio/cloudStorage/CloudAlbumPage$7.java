package cn.garmevio.cloudStorage;

class CloudAlbumPage$7 implements Runnable {
    final CloudAlbumPage page;

    CloudAlbumPage$7(CloudAlbumPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.webView.reload();
    }
}
