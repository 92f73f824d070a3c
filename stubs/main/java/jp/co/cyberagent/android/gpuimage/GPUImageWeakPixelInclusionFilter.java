// Stand-in for GPUImage's GPUImageWeakPixelInclusionFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWeakPixelInclusionFilter extends GPUImageFilter {
}
