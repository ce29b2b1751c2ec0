// Stand-in for net.lucode.hackware.magicindicator (MagicIndicator 1.5.0): not served (JitPack only).
package net.lucode.hackware.magicindicator.abs;

/**
 * What a MagicIndicator shows: told when it is attached or detached and when a page is selected.
 */
public interface IPagerNavigator {

    void onPageSelected(int position);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
