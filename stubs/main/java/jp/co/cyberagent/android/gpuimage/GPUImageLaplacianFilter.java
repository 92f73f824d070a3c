// Stand-in for GPUImage's GPUImageLaplacianFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLaplacianFilter extends GPUImageFilter {
}
