/*
 * A transparent RelativeLayout that inflates the map info-window layout and shows one of two
 * panels: parking-lot details taken from the ParkInfo attached to a map Marker, or a current-point
 * panel. setMarkerData fills in the name, address, distance, the first non-rest price and the open
 * or not-open space count, and stores the ParkInfo. The order button later reads that stored
 * ParkInfo and sends the user to login, shows a toast, or opens OrderActivity. setVisibility plays
 * an enter or exit animation, but only when the visibility actually changes.
 */
package com.elbezo.shareparking.ui.park;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.ui.login.LoginActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;

public class ParkMapInfoWindow extends RelativeLayout {
    private TextView tvName, tvAddress, tvDistance, tvPrice, tvNumbers, tvNumbersTitle,tvNotOpen;
    private TextView tvCurrentDetail;

    /**
     * Kept for inflating, reading string resources, showing toasts and starting activities from
     * the click handler.
     */
    private Context context;

    private Marker marker;
    /**
     * Set only by setMarkerData when the marker carries a ParkInfo. The order button reads it, so
     * a click before any such marker does nothing past the login check.
     */
    private ParkInfo parkInfo;
    private View layoutNumbers,layoutParkDetail;



    public ParkMapInfoWindow(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public ParkMapInfoWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public ParkMapInfoWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.TRANSPARENT);

        // Passing this as the root attaches the inflated children to this view. That is what lets
        // the findViewById calls below resolve, so it must run first.
        RelativeLayout.inflate(context, R.layout.park_map_info_window, this);

        tvName = (TextView) this.findViewById(R.id.tv_name);
        tvAddress = (TextView) this.findViewById(R.id.tv_address);
        tvDistance = (TextView) this.findViewById(R.id.tv_distance);
        tvNumbers = (TextView) this.findViewById(R.id.tv_numbers);
        tvPrice = (TextView) this.findViewById(R.id.tv_price);
        tvNumbersTitle=(TextView)findViewById(R.id.tv_numbers_title);
        tvNotOpen=(TextView)findViewById(R.id.tv_notopen);
        layoutParkDetail =findViewById(R.id.layout_park_detail);
        layoutNumbers = findViewById(R.id.layout_numbers);
        tvCurrentDetail = (TextView) this.findViewById(R.id.tv_current_detail);

        findViewById(R.id.btn_order).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token means no login. The user goes to the login screen and the park
                // checks below are skipped.
                if (TextUtils.isEmpty(LoginUtils.getToken(context))) {
                    context.startActivity(LoginActivity.createIntent(context));
                    return;
                }
                if (parkInfo != null) {
                	// Status 0 blocks ordering with a toast. Any other status passes this check,
                	// although setMarkerData treats only 1 as open.
                	if(parkInfo.parkServiceStatus==0) {
                		ToastUtils2.showToast(context, "\u8be5\u8f66\u573a\u8fd8\u672a\u5f00\u901a");
                		return;
                	}
                	// Zero or negative free spaces also block the order with a toast.
                	if(parkInfo.availableSpaces<=0) {
                		ToastUtils2.showToast(context, "\u8be5\u8f66\u573a\u6ca1\u6709\u8db3\u591f\u7684\u8f66\u4f4d");
                		return;
                	}
                    // Only the park id goes to OrderActivity; the other ParkInfo fields are not
                    // passed.
                    context.startActivity(OrderActivity.newIntent(context, parkInfo.id));
                }
            }
        });
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarkerData(Marker marker) {
        // Restores the detail panel, which setPointData hides, so each marker shows details even
        // after a point was displayed.
        layoutParkDetail.setVisibility(VISIBLE);
        tvCurrentDetail.setVisibility(GONE);

        this.marker = marker;
        Object objectToShow = marker.getObject();
        // A marker without a ParkInfo object returns after the panel switch, so the text views and
        // parkInfo keep their previous values.
        if (objectToShow == null || !(objectToShow instanceof ParkInfo)) {
            return;
        }

        parkInfo = (ParkInfo) objectToShow;
        tvName.setText(parkInfo.name);
        tvAddress.setText(parkInfo.shortAddress);
        tvDistance.setText(AppHelper.formatDistance(parkInfo.distance));
        ArrayList<PriceInfo> prices = parkInfo.prices;
        // The first entry with isRest == 0 is shown. For example, prices [rest, workday] shows the
        // workday entry. With no such entry, tvPrice keeps its earlier text.
        if (prices != null) {
            for (int i = 0, len = prices.size(); i < len; i++) {
                PriceInfo priceInfo = parkInfo.prices.get(i);
                if (priceInfo.isRest == 0) {
                    // The formatted unit price is inserted into the map_price string, which is
                    // then parsed with Html.fromHtml so any markup in the resource is rendered.
                    tvPrice.setText(Html.fromHtml(context.getResources().getString(R.string.map_price, AppHelper.formatUnitPrice(priceInfo.unitMinutes, priceInfo.unitPrice, false, false))));
                    break;
                }
            }
        }
        // Only status 1 counts as open. Any other value hides the count and its title, marks
        // layoutNumbers selected and shows the not-open label.
        if(1==parkInfo.parkServiceStatus){
            tvNumbers.setText(String.valueOf(parkInfo.availableSpaces));
            tvNumbers.setVisibility(VISIBLE);
            tvNumbersTitle.setVisibility(VISIBLE);
            layoutNumbers.setSelected(false);
            tvNotOpen.setVisibility(GONE);
        }else{
            tvNumbers.setText("0");
            tvNumbersTitle.setVisibility(GONE);
            tvNumbers.setVisibility(GONE);
            layoutNumbers.setSelected(true);
            tvNotOpen.setVisibility(VISIBLE);
        }
    }

    /**
     * Only swaps which panel is visible; the coordinates and address are not written to any view
     * here.
     */
    public void setPointData(double latitude, double longitude, String address) {
        layoutParkDetail.setVisibility(GONE);
        tvCurrentDetail.setVisibility(VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Returning early when the visibility is unchanged stops the animation from replaying on
        // repeated calls.
        if (visibility == this.getVisibility()) {
            return;
        }
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_enter));
        } else {
            // Any value other than VISIBLE, whether INVISIBLE or GONE, plays the exit animation.
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_exit));
        }
    }
}
