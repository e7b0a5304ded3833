// Plain stand-in for the ConvenientBanner holder factory, written from this app's calls; see README.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {
    Holder createHolder();
}
