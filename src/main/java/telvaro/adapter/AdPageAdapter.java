/*
 * Pages advertisement images from XmlData records, building a new Fresco SimpleDraweeView for each
 * page and removing it when the page is destroyed. Each page gets a placeholder image and a scale
 * type chosen by whether the record gives both width and height. A record without imgPath shows
 * labelImg, opens AgreementActivity with its h5URL when tapped and resizes the container; a record
 * with imgPath only shows that image.
 */
package telvaro.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class AdPageAdapter extends PagerAdapter {

    List<XmlData> dataList;

    public AdPageAdapter(List<XmlData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned; isViewFromObject matches that view to
        // its page by identity.
        container.removeView((View) object);
    }


    @Override
    public int getCount() {

        return dataList.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdHolder holder;
        // The holder lives on the container's tag and is new only when no child sits at this
        // index. Its imageView is replaced on every call, so no page state is carried over from an
        // earlier call.
        if (container.getChildAt(position) == null) {
            holder = new AdHolder();
            container.setTag(holder);
        } else {
            holder = (AdHolder) container.getTag();
        }
        final XmlData item = dataList.get(position);
        holder.imageView = new SimpleDraweeView(TelvaRo.appContext);
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(TelvaRo.appContext.getResources());
        builder.setPlaceholderImage(R.drawable.zhanwei_img);

        String height = item.getValue("height");
        String width = item.getValue("width");
        // If either dimension is missing, FOCUS_CROP fills the view; with both given, FIT_CENTER
        // shows the whole image.
        if (CommonUtils.isBlank(height) || CommonUtils.isBlank(width)) {

            builder.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        } else {
            builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        GenericDraweeHierarchy hierarchy = builder.build();
        holder.imageView.setHierarchy(hierarchy);
        if (CommonUtils.isBlank(item.getValue("imgPath"))) {
            holder.imageView.setImageURI(item.getValue("labelImg"));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TelvaRo.appContext, AgreementActivity.class);
                    // HOME_AD goes in the "url" extra and the ad's h5URL goes in the "id" extra.
                    intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.HOME_AD);
                    intent.putExtra("id", item.getValue("h5URL"));
                    TelvaRo.appContext.startActivity(intent);
                }
            });
            // Only this branch resizes the container: full width, with a height of
            // CommonUtils.scaleToScreen(520).
            container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.scaleToScreen(520)));
        } else {
            holder.imageView.setImageURI(item.getValue("imgPath"));
        }
        // The same view is added to the container and returned as the page's key object.
        container.addView(holder.imageView);
        return holder.imageView;
    }

    class AdHolder {
        SimpleDraweeView imageView;
    }
}
