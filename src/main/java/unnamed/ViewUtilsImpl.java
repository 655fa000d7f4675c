/*
 * View helpers that call newer platform methods through compat wrappers and do nothing when those
 * methods are missing. Each operation has its own static flag shared by all instances; the first
 * NoSuchMethodError clears it, and later calls skip the attempt. On API 28, setViewFlags instead
 * writes the hidden mViewFlags field by reflection, looking the field up at most once and caching
 * it in the base class.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ViewUtilsImpl extends ViewUtilsBase
{
    /**
     * These flags start true and only ever change to false, on the first missing method.
     */
    public static boolean transformMatrixSupported = true;
    public static boolean groupTransformSupported = true;
    public static boolean layoutCompatAvailable = true;
    public static boolean viewFlagsCompatAvailable = true;

    public ViewUtilsImpl()
    {
        super();
    }

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom)
    {
        if (layoutCompatAvailable)
        {
            try
            {
                // If the method is missing, the view's bounds are left unchanged.
                LayoutBoundsCompat.setLeftTopRightBottom(view, left, top, right, bottom);
            }
            catch (NoSuchMethodError e)
            {
                layoutCompatAvailable = false;
            }
        }
    }

    public void setViewFlags(View view, int flags)
    {
        // Only API 28 takes the reflection path; other versions use the compat call.
        if (Build.VERSION.SDK_INT == 28)
        {
            // The lookup runs once: a missing field leaves viewFlagsField null and is only logged.
            // The fetched flag is set even then, so the field is not searched for again and later
            // calls skip the write.
            if (!ViewUtilsBase.viewFlagsFieldFetched)
            {
                try
                {
                    Field f = View.class.getDeclaredField("mViewFlags");
                    ViewUtilsBase.viewFlagsField = f;
                    f.setAccessible(true);
                }
                catch (NoSuchFieldException ex)
                {
                    Log.i("ViewUtilsApi19", "fetchViewFlagsField: ");
                }
                ViewUtilsBase.viewFlagsFieldFetched = true;
            }

            Field f2 = ViewUtilsBase.viewFlagsField;
            if (f2 != null)
            {
                try
                {
                    // Replaces the visibility bits (0xc) of mViewFlags with the given ones.
                    int current = f2.getInt(view);
                    // For example, current 0x4 with flags 0x8 gives 0x8.
                    ViewUtilsBase.viewFlagsField.setInt(view, current & ~0xc | flags);
                }
                catch (IllegalAccessException ex)
                {
                }
            }
        }
        else if (viewFlagsCompatAvailable)
        {
            try
            {
                VisibilityCompat.setTransitionVisibility(view, flags);
            }
            catch (NoSuchMethodError ex)
            {
                viewFlagsCompatAvailable = false;
            }
        }
    }

    public void transformMatrixToGlobal(View view, Matrix matrix)
    {
        if (transformMatrixSupported)
        {
            try
            {
                MatrixCompat.transformMatrixToGlobal(view, matrix);
            }
            catch (NoSuchMethodError ex)
            {
                transformMatrixSupported = false;
            }
        }
    }

    /**
     * Follows the same pattern as transformMatrixToGlobal but with its own flag, so losing one
     * method does not disable the other.
     */
    public void transformMatrixToLocal(ViewGroup group, Matrix matrix)
    {
        if (groupTransformSupported)
        {
            try
            {
                MatrixCompat.transformMatrixToLocal(group, matrix);
            }
            catch (NoSuchMethodError ex)
            {
                groupTransformSupported = false;
            }
        }
    }  
}
