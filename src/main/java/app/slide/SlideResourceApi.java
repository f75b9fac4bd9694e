package app.slide;

import android.graphics.RectF;

import com.cydelor.slideplayersdk.bean.SPFontInfo;
import com.cydelor.slideplayersdk.param.SPResParam;

import java.util.List;

import app.effect.LayerEffect;
import app.playback.PlayListener;

/**
 * 描述：画布模板资源加载接口
 */
public interface SlideResourceApi {

    /**
     * use to add a play listener.
     *
     * @param playListener the listener.
     */
    void addPlayListener(final PlayListener playListener);

    /**
     * use to load slide resources.
     *
     * @param rootPath    the project folder path.
     * @param jsonName    the json config name.
     * @param hasGetMedia the json config has media info or not.
     */
    void loadRes(String rootPath, String jsonName, boolean hasGetMedia);

    /**
     * use to register a list of fonts info.
     *
     * @param spFontInfoList the fonts list.
     */
    void registerFonts(final List<SPFontInfo> spFontInfoList);


    /**
     * use to register a single font info.
     *
     * @param spFontInfo the font info.
     */
    void registerFont(final SPFontInfo spFontInfo);

    /**
     * use to add a layer.
     */
    int addLayer(LayerEffect layerEffect);

    /**
     * use to replace a slide layer's resource.
     *
     * @param layerParam save new layer arg
     */
    void replaceRes(SPResParam layerParam);

    /**
     * use to set an slide layer visible.
     *
     * @param layerIndex the layer index.
     * @param isVisible  is show or not.
     */
    void setLayerVisible(final int layerIndex, final boolean isVisible);

    /**
     * use to set a layer draw area.
     *
     * @param layerIndex the layer index.
     * @param srcArea    the draw area.
     */
    void setLayerDrawArea(int layerIndex, RectF srcArea);
}
