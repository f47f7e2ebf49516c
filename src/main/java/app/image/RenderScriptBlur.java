/*
 * Blurs a bitmap in place with the RenderScript intrinsic Gaussian blur: the bitmap is copied into
 * an input allocation, blurred into an output allocation of the same type, then copied back into
 * the source, which is returned.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.BaseObj;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public abstract class RenderScriptBlur {

    /**
     * 用RenderScript对位图做高斯模糊，结果写回原位图
     *
     * @param source 位图
     * @return 模糊后的原位图
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        RenderScript rs = null;
        Allocation input = null, output = null;
        ScriptIntrinsicBlur script = null;
        try {
            // 创建RenderScript内核对象
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
             // The kernel below is created for four 8-bit channels (U8_4), so the source needs a
             // matching pixel format such as ARGB_8888.
             input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间。
            // 创建一个相同大小, 相同类型的内存空间
             output = Allocation.createTyped(rs, input.getType());

            // RenderScript Kernel ID, 在这里的效果模糊
             script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            // 设置模糊半径, 在0.0f~25.f之间
            script.setInput(input);
            // Passing 0 or more than 25 makes setRadius throw; the finally block still releases
            // every created object and the source is left unblurred.
            script.setRadius(radius);
            script.forEach(output);
            // Copying back into source is why the caller gets the same object; no new bitmap is
            // allocated.
            output.copyTo(source);
            return source;
        } finally {
            // 回收对象
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (script != null) {
                script.destroy();
            }
        }
    }
}
