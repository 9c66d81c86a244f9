// Stand-in for the DevTest coordinator API's VseResponse (not available outside DevTest): a plain JSON bean.
package com.itko.lisa.invoke.api.coordinator;

import java.util.ArrayList;
import java.util.List;

public class VseResponse {

    private String name;

    private List<ResponseLink> links = new ArrayList<ResponseLink>();

    private VseVirtualServiceList virtualServices = new VseVirtualServiceList();

    public String getName() {
        return name;
    }

    public List<ResponseLink> getLinks() {
        return links;
    }

    public VseVirtualServiceList getVirtualServiceList() {
        return virtualServices;
    }
}
