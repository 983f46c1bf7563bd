/*
 * Keeps chat room background data in static, app-wide caches: the list of background records, plus
 * cover and radio bitmap maps keyed by record id. loadBackgrounds asks the chat room service for
 * all backgrounds, replaces the record list and starts one image load per non-empty URL. Each
 * finished bitmap lands in its map. The getters return null until a bitmap has arrived, and
 * clearCache empties only the bitmap maps.
 */
package cn.welvonia.im.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomBgDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomBgCache {

    /**
     * Filled asynchronously by loadCover, so readers may find an id missing while loads are still
     * in flight.
     */
    public static Map<Integer, Bitmap> coverBitmaps = new HashMap<>();
    public static Map<Integer, Bitmap> radioBitmaps = new HashMap<>();
    public static List<ChatRoomBgDomain> roomBgDomains = new ArrayList<>();

    /**
     * Bitmaps load with the application's context, so loadBackgrounds() may also be called on its
     * own, and a load outlives the activity that asked for it.
     */
    public static void init(Context Ctx) {
        loadBackgrounds();
    }

    public static Bitmap getCoverBitmap(int id) {
        if (coverBitmaps.containsKey(id)) {
            return coverBitmaps.get(id);
        }
        return null;
    }

    public static Bitmap getRadioBitmap(int id) {
        if (radioBitmaps.containsKey(id)) {
            return radioBitmaps.get(id);
        }
        return null;
    }

    public static void loadBackgrounds() {

        // The current date string from MyUtils is passed with the query; an error is dropped,
        // leaving earlier data in place.
        IChatRoomServiceImpl.getInstance().queryAllRoomBgs(MyUtils.getStringDate(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                applyBackgrounds((List<ChatRoomBgDomain>) object);
            }

            public void applyBackgrounds(List<ChatRoomBgDomain> domains) {
                // A null or empty answer keeps the previous list and bitmaps instead of wiping
                // them.
                if (domains != null && domains.size() > 0) {
                    roomBgDomains = domains;
                    for (ChatRoomBgDomain item : domains) {
                        loadCover(item.getId(), item.getAndroidCoverFull());
                    }
                    for (ChatRoomBgDomain item : domains) {
                        loadRadio(item.getId(), item.getAndroidRadioStationUrl());
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * An empty URL starts no load, so that id simply has no cover.
     */
    private static void loadCover(final int id, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadBitmap(Sheng.getInstance(), url, 0, new ImageLoader.LoadBitmapListener() {
                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onResourceReady(Bitmap resource) {
                    if (resource != null) {
                        // The first bitmap stored for an id wins; a later load for the same id is
                        // ignored until clearCache removes it.
                        if (!coverBitmaps.containsKey(id)) {
                            coverBitmaps.put(id, resource);
                        }
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }
    }

    /**
     * Mirrors loadCover for the radio map, with the same first-wins rule.
     */
    private static void loadRadio(final int id, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadBitmap(Sheng.getInstance(), url, 0, new ImageLoader.LoadBitmapListener() {
                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onResourceReady(Bitmap resource) {
                    if (resource != null) {
                        if (!radioBitmaps.containsKey(id)) {
                            radioBitmaps.put(id, resource);
                        }
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }
    }

    /**
     * After this the getters return null for every id until loadBackgrounds runs again;
     * roomBgDomains is left as it was.
     */
    public static void clearCache() {
        if (coverBitmaps != null) {
            coverBitmaps.clear();
        }
        if (radioBitmaps != null) {
            radioBitmaps.clear();
        }
    }
}
