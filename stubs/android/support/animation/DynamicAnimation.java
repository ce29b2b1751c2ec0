// Stand-in for android.support.animation (support-dynamic-animation 28): not served here.
package android.support.animation;

import android.view.View;

/**
 * A physics-driven animation of one view property.
 */
public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {

    /** A float property of a view. */
    public abstract static class ViewProperty {
        /**
         * Unlike the support library's, this ViewProperty has no name and no FloatPropertyCompat
         * parent.
         */
        public abstract void setValue(View view, float value);

        public abstract float getValue(View view);
    }

    public static final ViewProperty TRANSLATION_X = new ViewProperty() {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }

        @Override
        public float getValue(View view) {
            return view.getTranslationX();
        }
    };

    public static final ViewProperty TRANSLATION_Y = new ViewProperty() {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }

        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }
    };
}
