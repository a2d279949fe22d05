// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.OnViewTapListener): a tap on the view,
// as the served PhotoView 1.2.4 reports it.
package com.github.chrisbanes.photoview;

import uk.co.senab.photoview.PhotoViewAttacher;

public interface OnViewTapListener extends PhotoViewAttacher.OnViewTapListener {
}
