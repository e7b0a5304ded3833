/*
 * Shows a level number as a row of icons. setLevel treats a blank string as level 1, clears the
 * old icons and passes the parsed number to addLevelIcons. addLevelIcons chooses the icon kind and
 * how many to show, and addIcons appends that many padded ImageViews.
 */
package jy.telvaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jy.telvaro.R;
import jy.telvaro.tools.CommonUtils;

public class LevelView extends LinearLayout {

    public LevelView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    private String level;

    enum LevelIcon {
        STAR, MOON, CROWN
    }

    /**
     * Worked values: level 3 gives 3 stars. Levels 6 and 7 give 1 moon, and 15 gives (15-6)/2+1 =
     * 5 moons. Levels 16 to 20 give 1 crown, and 40 gives (40-16)/5+1 = 5 crowns. Anything above
     * 40 stays at 5 crowns, and zero or negative levels take the star branch and add no icons.
     */
    private void addLevelIcons(int levelNum) {
        if (levelNum <= 5) { // 1-5是星星
            addIcons(levelNum, LevelIcon.STAR);
        } else if (levelNum > 5 && levelNum < 16) { // 6-15是月亮
            addIcons((levelNum - 6) / 2 + 1, LevelIcon.MOON);
        } else if (levelNum >= 16 && levelNum <= 40) { // 每一个皇冠是5级
            addIcons((levelNum - 16) / 5 + 1, LevelIcon.CROWN);
        } else { // 超过40级
            addIcons(5, LevelIcon.CROWN);
        }
    }

    private void addIcons(int num, LevelIcon icon) {
        for (int i = 0; i < num; i++) {
            ImageView levelIcon = new ImageView(getContext());
            if (icon == LevelIcon.STAR) {
                levelIcon.setImageResource(R.drawable.icon_stars);
            } else if (icon == LevelIcon.MOON) {
                levelIcon.setImageResource(R.drawable.iocn_moon);
            } else if (icon == LevelIcon.CROWN) {
                levelIcon.setImageResource(R.drawable.iocn_ancrown);
            }
            levelIcon.setScaleType(ImageView.ScaleType.CENTER);
            // This padding is in raw pixels, not dp.
            levelIcon.setPadding(2, 2, 2, 2);
            addView(levelIcon);
        }
    }

    /**
     * The raw argument is stored before the blank check. Non-numeric text makes Integer.valueOf
     * throw NumberFormatException.
     */
    public void setLevel(String level) {
        this.level = level;
        removeAllViews(); // 先清除之前的
        if (CommonUtils.isBlank(level)) {
            this.level = "1";
        }
        addLevelIcons(Integer.valueOf(this.level));
    }
}
