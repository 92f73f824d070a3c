// Stand-in for GPUImage's GPUImageFilterGroup: it only keeps the list of filters, since
// OpenGL cannot run under Robolectric.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters != null ? filters : new ArrayList<GPUImageFilter>();
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
