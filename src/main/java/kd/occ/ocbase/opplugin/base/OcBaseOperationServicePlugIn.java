package kd.occ.ocbase.opplugin.base;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * Base of the module's operation plug-ins.
 */
public class OcBaseOperationServicePlugIn extends AbstractOperationServicePlugIn {

}
