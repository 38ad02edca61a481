// Stand-in: a ViZml data source supplied by the user, identified by its name.
package com.qualara.vis.specification.data;

public class UserSourceSpecification extends DataSpecification {

    public UserSourceSpecification() {
        super("userSource");
    }

    public UserSourceSpecification(String name) {
        this();
        set("id", name);
    }
}
