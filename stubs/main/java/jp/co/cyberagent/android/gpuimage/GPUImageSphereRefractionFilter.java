// Stand-in for GPUImage's GPUImageSphereRefractionFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSphereRefractionFilter extends GPUImageFilter {
}
