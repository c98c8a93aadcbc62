/*
 * Describes one instruction node: its complexity, f_id, order, higher order, instruction text and
 * parameters. It can nest further nodes through chains, a list of lists of InstructionModel.
 * Numbers start at 0 and strings start empty, while params and chains stay null until set. Several
 * fields have two accessor pairs in different naming styles, and both pairs read and write the
 * same field.
 */
package ai.begin.android.fcmobject;

import java.util.List;

public class InstructionModel {
    private int complexity = 0;

    public int getComplexity() {
        return complexity;
    }

    public void setComplexity(int value) {
        this.complexity = value;
    }

    private String f_id = "";

    public String getFID() {
        return f_id;
    }

    public void setFID(String value) {
        this.f_id = value;
    }

    private int higher_order = 0;

    public int getHigherOrder() {
        return higher_order;
    }

    public void setHigherOrder(int value) {
        this.higher_order = value;
    }

    private int order = 0;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    private String instruct = "";

    public String getInstruct() {
        return instruct;
    }

    public void setInstruct(String value) {
        this.instruct = value;
    }

    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params value) {
        this.params = value;
    }

    /**
     * A recursive structure: each inner list is a sequence of nodes that may carry chains of their
     * own.
     */
    private List<List<InstructionModel>> _chains;

    public List<List<InstructionModel>> getChains() {
        return _chains;
    }

    public void setChains(List<List<InstructionModel>> value) {
        this._chains = value;
    }

    /**
     * Reachable only through get_with_object and set_with_object, and empty until set.
     */
    private String _with_object = "";


    /**
     * Same field as getFID and setFID, so a value written through either pair is read back through
     * both.
     */
    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    /**
     * Aliases getHigherOrder and setHigherOrder over the same field.
     */
    public int getHigher_order() {
        return higher_order;
    }

    public void setHigher_order(int higher_order) {
        this.higher_order = higher_order;
    }

    /**
     * Aliases getChains and setChains over the same list.
     */
    public List<List<InstructionModel>> get_chains() {
        return _chains;
    }

    public void set_chains(List<List<InstructionModel>> _chains) {
        this._chains = _chains;
    }

    public String get_with_object() {
        return _with_object;
    }

    public void set_with_object(String _with_object) {
        this._with_object = _with_object;
    }

}
