package unnamed;

public abstract class ViewBuilder
{
    public final HttpRequest build(final ImageResource resource) {
        final HttpRequest view;
        (view = this.createView()).setBuilder(this);
        view.setResource(resource);
        return view;
    }

    protected abstract HttpRequest createView();

    protected abstract void bindView(final HttpRequest request);
}
