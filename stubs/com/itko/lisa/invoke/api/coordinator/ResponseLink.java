// Stand-in for the DevTest coordinator API's ResponseLink (not available outside DevTest): a plain JSON bean.
package com.itko.lisa.invoke.api.coordinator;

public class ResponseLink {

    private String rel;

    private String href;

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
