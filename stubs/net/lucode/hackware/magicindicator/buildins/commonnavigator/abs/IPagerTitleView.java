// Stand-in for net.lucode.hackware.magicindicator (MagicIndicator 1.5.0): not served (JitPack only).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title, told when its tab becomes the selected one and when it stops being it.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
