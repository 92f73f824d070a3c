// Stand-in for GPUImage's GPUImageLevelsFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLevelsFilter extends GPUImageFilter {
    private float min;
    private float mid;
    private float max;

    public void setMin(float min, float mid, float max) {
        this.min = min;
        this.mid = mid;
        this.max = max;
    }
}
