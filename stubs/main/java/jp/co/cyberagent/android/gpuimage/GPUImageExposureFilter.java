// Stand-in for GPUImage's GPUImageExposureFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
    private final float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }
}
