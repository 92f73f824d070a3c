// Stand-in for GPUImage's GPUImageFalseColorFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFalseColorFilter extends GPUImageFilter {
}
