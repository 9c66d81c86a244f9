// Stand-in for the DevTest coordinator API's VseVirtualServiceResponse (not available outside DevTest): a plain JSON
// bean, a virtual service as the registry lists it.
package com.itko.lisa.invoke.api.coordinator;

import java.util.ArrayList;
import java.util.List;

public class VseVirtualServiceResponse extends VseVirtualService {

    private List<ResponseLink> links = new ArrayList<ResponseLink>();

    private String status;

    private String resourceName;

    private String modelName;

    private long transactionCount;

    private int errorCount;

    private String executionMode;

    private String upTime;

    private String groupTag;

    public List<ResponseLink> getLinks() {
        return links;
    }

    public String getStatus() {
        return status;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getModelName() {
        return modelName;
    }

    public long getTransactionCount() {
        return transactionCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public String getExecutionMode() {
        return executionMode;
    }

    public String getUpTime() {
        return upTime;
    }

    public String getGroupTag() {
        return groupTag;
    }
}
