// Stand-in for the ad SDK (cn.sirius.nga), which can't be had here: no ad network; ads are plain placeholders.
package cn.sirius.nga.properties;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * A loaded ad. With a container (a banner) it shows a plain coloured view there until closed;
 * a tap on it is the user's close. Without one (interstitial, video) a show plays to its end
 * on the main thread: a video completes, then the ad closes.
 */
class PlaceholderAd implements NGABannerController, NGAInsertController, NGAVideoController {
    private final NGAProperties properties;
    private TextView view;
    private boolean shown;
    private boolean closed;

    PlaceholderAd(NGAProperties properties) {
        this.properties = properties;
    }

    @Override
    public void showAd() {
        if (closed) {
            return;
        }
        shown = true;
        if (properties.getContainer() != null && view == null) {
            view = new TextView(properties.getActivity());
            view.setText("AD  X");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(46, 125, 50));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
            properties.getContainer().addView(view);
        }
        properties.getListener().onShowAd();
        if (properties.getContainer() != null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!closed && properties.getListener() instanceof NGAVideoListener) {
                    ((NGAVideoListener) properties.getListener()).onCompletedAd();
                }
                closeAd();
            }
        });
    }

    @Override
    public void closeAd() {
        if (!closed) {
            cancelAd();
            properties.getListener().onCloseAd();
        }
    }

    /** Closes without telling the listener. */
    @Override
    public void cancelAd() {
        closed = true;
        if (view != null) {
            properties.getContainer().removeView(view);
        }
    }

    @Override
    public boolean hasCacheAd() {
        return !shown && !closed;
    }

    @Override
    public void destroyAd() {
        cancelAd();
    }
}
