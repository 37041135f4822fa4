/*
 * Binds a player name to an interpreter result and a context, and runs named functions from that
 * result. execute scans the result's list and, for every function with a matching name, sets that
 * function's context parent to this player's context before calling it. setContext should
 * therefore come before execute, or the parent becomes null.
 */
package code.holo;

import code.holo.interpreter.Basic.Context;
import code.holo.interpreter.Basic.Interpreter.BaseFunction;
import code.holo.interpreter.Basic.Interpreter.List;
import code.holo.interpreter.Basic.Interpreter.RTResult;
import code.holo.interpreter.Basic.Interpreter.Value;

public class CPlayer {

	protected String playerName;
	protected RTResult result;
	protected Context context;
	public int taskID;
	
	public CPlayer(String playerName, RTResult result) {
		this.playerName = playerName;
		this.result = result;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public RTResult getResult() {
		return result;
	}

	public void setResult(RTResult result) {
		this.result = result;
	}
	

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Object execute(String function, Value... values) {
		if (result != null) {
			// The result's value must be a List, or this cast throws ClassCastException.
			List list = (List) result.getValue();
			list.getElements().forEach(e -> {
				if (e instanceof BaseFunction && ((BaseFunction) e).name.equals(function)) {
					((BaseFunction) e).getContext().parent = getContext();
					((BaseFunction) e).execute(values);
				}
			});
		}
		// Always null; whatever the called functions return is not kept.
		return null;
	}
}
