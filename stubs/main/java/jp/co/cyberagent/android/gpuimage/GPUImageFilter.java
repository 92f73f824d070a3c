// Stand-in for GPUImage's base filter: OpenGL cannot run under Robolectric, so filters change nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
