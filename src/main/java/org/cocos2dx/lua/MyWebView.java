/*
 * Notifies a listener from onDraw once the page has a content height above zero, unless the
 * rendered flag is already set. Nothing here sets that flag, so callers must call
 * setRendered(true), for example inside display(), or the listener fires again on every later
 * draw.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {
    private boolean isRendered = false; // 记录页面是否渲染完成
    private WebViewDisplayListener listener;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isRendered && listener != null && getContentHeight() > 0) {
            // 内容渲染完成
            listener.display();
        }
    }

    public void setRendered(boolean isRendered) {
        this.isRendered = isRendered;
    }

    public void setListener(WebViewDisplayListener listener) {
        this.listener = listener;
    }

    interface WebViewDisplayListener{
        void display();
    }
}
