/*
 * Renders one banner slide as a center-cropped image and opens a web-page screen when the slide is
 * tapped. createView builds the image view once per holder. UpdateUI loads the slide's thumbnail
 * and stores the slide's XmlData in the view tag, which onClick reads back.
 */
package jy.telvaro.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import jy.telvaro.TelvaRo;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;

public class BannerHolder implements OnClickListener, com.bigkoo.convenientbanner.holder.Holder<XmlData> {
    private com.zalnelia.android.framework.image.BqImageView bannerImage;

    @Override
    public View createView(Context context) {
        if (bannerImage == null) {
            bannerImage = new com.zalnelia.android.framework.image.BqImageView(context);
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerImage.setOnClickListener(this);
        }
        return bannerImage;
    }

    @Override
    public void UpdateUI(Context context, int position, XmlData data) {
        String imgPath = data.getValue("labelImg");

        // Requests a 720 by 390 thumbnail of the labelImg path.
        bannerImage.loadImage(ImageUtils2.buildThumbnailUrl(imgPath, 720, 390));

        bannerImage.setTag(data);
    }

    @Override
    public void onClick(View v) {
        String id = ((XmlData) v.getTag()).getValue("h5URL");
        // A blank h5URL leaves the tap with no effect. Otherwise the value goes out as the "id"
        // extra with the HOME_AD type.
        if (!CommonUtils.isBlank(id)) {
            Intent intent = new Intent(TelvaRo.appContext, AgreementActivity.class);
            intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.HOME_AD);
            intent.putExtra("id", id);
            TelvaRo.appContext.startActivity(intent);
        }
    }

}
