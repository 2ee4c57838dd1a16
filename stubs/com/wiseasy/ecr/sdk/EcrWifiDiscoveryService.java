// Stand-in for the Wiseasy/PayCloud ECR SDK's terminal discovery (payment SDK, not served by any
// registry); the project only holds a field of this type.
package com.wiseasy.ecr.sdk;

public class EcrWifiDiscoveryService {
}
