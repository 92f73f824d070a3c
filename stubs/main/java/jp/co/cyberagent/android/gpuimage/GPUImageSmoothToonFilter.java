// Stand-in for GPUImage's GPUImageSmoothToonFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSmoothToonFilter extends GPUImageFilter {
}
