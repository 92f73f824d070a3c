// Stand-in for GPUImage's GPUImageOpacityFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOpacityFilter extends GPUImageFilter {
    private final float opacity;

    public GPUImageOpacityFilter(float opacity) {
        this.opacity = opacity;
    }
}
