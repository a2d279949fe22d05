package cn.garmevio.cloudStorage;

class WebViewReloadTask implements Runnable {
    final CloudAlbumPage page;

    WebViewReloadTask(CloudAlbumPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.webView.reload();
    }
}
