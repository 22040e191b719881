// Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: only the members this app calls.
package com.just.agentweb;

/** An AgentWeb that is built but not yet on screen: ready() puts it there, go() loads a page. */
public final class PreAgentWeb {

    private final AgentWeb agentWeb;
    private boolean ready;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /** Adds the web views to the parent given to the builder. */
    public PreAgentWeb ready() {
        if (!ready) {
            agentWeb.attach();
            ready = true;
        }
        return this;
    }

    /** Loads the URL (empty means none) and returns the AgentWeb. */
    public AgentWeb go(String url) {
        ready();
        agentWeb.loadUrl(url);
        return agentWeb;
    }
}
