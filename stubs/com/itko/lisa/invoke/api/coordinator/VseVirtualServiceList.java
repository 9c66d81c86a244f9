// Stand-in for the DevTest coordinator API's holder of a VSE's services (not available outside DevTest): a plain JSON bean.
package com.itko.lisa.invoke.api.coordinator;

import java.util.ArrayList;
import java.util.List;

public class VseVirtualServiceList {

    private List<VseVirtualServiceResponse> virtualService = new ArrayList<VseVirtualServiceResponse>();

    public List<VseVirtualServiceResponse> getVirtualServiceList() {
        return virtualService;
    }
}
