/*
 * Maps a card type number to the card view class that renders it: types 1 to 11 and 24 each have
 * their own class, and every other value falls back to CardNoPicView, the same as type 1, so the
 * method never returns null.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;

/**
 * <p>
 * 微博卡片布局工厂类。
 * </p>
 */
public final class CardViewFactory {

    public static BaseWeiboCardView createCardView(Context context, int cardType) {
        BaseWeiboCardView cardView;
        switch (cardType) {
            case 1:
                cardView = new CardNoPicView(context);
                break;
            case 2:
                cardView = new CardOnePicView(context);
                break;
            case 3:
                cardView = new CardTwoPicView(context);
                break;
            case 4:
                cardView = new CardThreePicView(context);
                break;
            case 5:
                cardView = new CardFourPicView(context);
                break;
            case 6:
                cardView = new CardFivePicView(context);
                break;
            case 7:
                cardView = new CardSixPicView(context);
                break;
            case 8:
                // Type 8 is the only type that produces the video card, which also serves as the
                // auto-play target.
                cardView = new CardVideoView(context);
                break;
            case 9:
                cardView = new CardLinkView(context);
                break;
            case 10:
                cardView = new CardNewsView(context);
                break;
            case 11:
                cardView = new CardForwardView(context);
                break;
            // Type 24 stands outside the 1 to 11 run and gives a three-picture row layout,
            // separate from the type 4 three-picture card.
            case 24:
                cardView = new CardThreePicInRowView(context);
                break;
            // Unknown types, including 0 and negative values, get the no-picture layout rather
            // than an error.
            default:
                cardView = new CardNoPicView(context);
                break;
        }
        return cardView;
    }
}
