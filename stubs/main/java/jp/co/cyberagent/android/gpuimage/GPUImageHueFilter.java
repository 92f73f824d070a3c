// Stand-in for GPUImage's GPUImageHueFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private final float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }
}
