package jy.telvaro.activity.shop;

import jy.telvaro.net.xmltools.XmlData;

public interface ItemActions {
    interface OnItemActionListener{
        /**
         * 商品单项的操作回调
         * @param type 操作类型,
         * @param data 商品数据，
         * @param position 商品的位置
         */
        void onItemAction(int type,XmlData data,int position);
    }
}
