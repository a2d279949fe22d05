/*
 * Namespace for four empty nested classes that carry no fields.
 */
package cn.garmevio.event;

public interface ReselectTemplateEventBus {
    class RetoMaterialRepo {

    }

    class BackToTemplateList {

    }

    class ToMaterialRepo {

    }

    class SelectPureTemplate {

    }
}
