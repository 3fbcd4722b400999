/*
 * A ContextView under its own name, adding no methods.
 */
package com.zalvilor.news.view;

public interface AppContextView extends ContextView{

}
