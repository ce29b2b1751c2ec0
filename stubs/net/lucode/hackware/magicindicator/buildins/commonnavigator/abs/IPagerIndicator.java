// Stand-in for net.lucode.hackware.magicindicator (MagicIndicator 1.5.0): not served (JitPack only).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The mark under the selected tab: gets the tabs' positions after layout and the selected page.
 */
public interface IPagerIndicator {

    /**
     * Selection only; the library also passes scroll progress.
     */
    void onPageSelected(int position);

    void onPositionDataProvide(List<PositionData> dataList);
}
