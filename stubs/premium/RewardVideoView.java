// Stand-in for the maker's billing UI (premium.*): a plain premium offer with title, subtitle,
// feature lines, a purchase button and a close control. Purchase goes to the billing stand-in,
// which answers unpaid, so nothing is unlocked.
package premium;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quareto.android_module_billing.BillingDataSource;

import java.util.List;

public class RewardVideoView {

    public interface RewardVideoListener {
        void onCloseClicked();
    }

    private final LinearLayout root;
    private final LinearLayout featureList;

    RewardVideoView(final Activity activity, final RewardVideoListener listener, final BillingDataSource billingDataSource,
                    String title, String subtitle, String featuresHeader, int backgroundColor, int titleColor, int textColor) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClicked();
            }
        });
        root.addView(close);

        root.addView(text(activity, title, titleColor));
        root.addView(text(activity, subtitle, textColor));
        root.addView(text(activity, featuresHeader, textColor));
        featureList = new LinearLayout(activity);
        featureList.setOrientation(LinearLayout.VERTICAL);
        root.addView(featureList);

        Button purchase = new Button(activity);
        purchase.setText("Purchase");
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingDataSource.launchBillingFlow(activity, null);
            }
        });
        root.addView(purchase);
    }

    private static TextView text(Activity activity, String value, int color) {
        TextView textView = new TextView(activity);
        textView.setText(value);
        textView.setTextColor(color);
        return textView;
    }

    public void setFeatures(List<String> features) {
        featureList.removeAllViews();
        for (String feature : features) {
            featureList.addView(text((Activity) featureList.getContext(), "\u2022 " + feature, 0xFF000000));
        }
    }

    public View getView() {
        return root;
    }

    public void stop() {
    }

    public void onDestroy() {
    }
}
