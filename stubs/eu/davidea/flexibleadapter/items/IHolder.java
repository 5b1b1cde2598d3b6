// Stand-in for FlexibleAdapter's IHolder (support-library flavour): an item that holds a model.
// Written for this app.
package eu.davidea.flexibleadapter.items;

public interface IHolder<M> {

    M getModel();
}
