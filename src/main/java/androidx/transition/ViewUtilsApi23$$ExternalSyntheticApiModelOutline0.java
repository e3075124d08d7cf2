/*
 * Holds static wrappers, most of which forward their arguments to one Android platform or library
 * method and return its result unchanged. The class keeps no state and its methods never call each
 * other, so they can be used in any order. Overloads share the names m and m$1 and are told apart
 * only by their parameter types.
 */
package androidx.transition;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.util.AttributeSet;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;

import dalvik.system.DelegateLastClassLoader;

import java.util.function.Function;

public final /* synthetic */ class ViewUtilsApi23$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m_2() {
    }

    public static /* synthetic */ ResourcesLoader m() {
        // A new loader holds no resource providers until addProvider is called on it.
        return new ResourcesLoader();
    }

    public static /* synthetic */ WindowInsets m(FrameLayout snackbarBaseLayout) {
        // The platform returns null here when the layout is not attached to a window.
        return snackbarBaseLayout.getRootWindowInsets();
    }

    public static /* synthetic */ AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    public static /* synthetic */ DelegateLastClassLoader m(String dexPath, ClassLoader classLoader) {
        // Classes and resources are looked up in dexPath first, and only then in the given parent
        // loader, which reverses the usual parent-first order.
        return new DelegateLastClassLoader(dexPath, classLoader);
    }

    public static /* synthetic */ Object m(Function function, Object argument) {
        // Function is a raw type, so the result comes back as Object and must be cast by the
        // caller.
        return function.apply(argument);
    }

    public static /* synthetic */ void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static /* synthetic */ void m(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    public static /* synthetic */ void m(BottomAppBar bottomAppBar, int color) {
        // This sets only the ambient shadow color; m$1 with the same parameters sets the spot
        // shadow color.
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static /* synthetic */ void m(NavigationBarItemView navigationBarItemView, boolean enabled) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(enabled);
    }

    public static /* synthetic */ void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        // This fills the structure for the layout itself; m$1 with the same parameters fills the
        // virtual structure instead.
        textInputLayout.onProvideAutofillStructure(viewStructure, flags);
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$1(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    public static /* synthetic */ void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags);
    }
}
