// Stand-in for the Kuaishou (KS) ad SDK (com.kwad.sdk); not the vendor's code.
// The ad data a KS ad object carries; the SDK's ContentAuditor reads its first AdInfo.
package com.kwad.sdk.core.response.model;

import java.util.List;

public class AdTemplate {
    public List<AdInfo> adInfoList;
}
