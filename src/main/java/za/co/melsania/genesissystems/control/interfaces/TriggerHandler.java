package za.co.melsania.genesissystems.control.interfaces;

import za.co.melsania.genesissystems.model.AppTrigger;

public interface TriggerHandler {
    /**
     * Both handlers may throw any exception, so callers must handle failure themselves.
     */
    boolean handleServer(AppTrigger trigger) throws Exception;
    boolean handleLocal(AppTrigger trigger) throws Exception;
}
