/*
 * Wraps the stock OpenSSHV5 collector so its tables and result messages carry renamed table names.
 * The constructor works out the renamed names once, in table order; getTables rebuilds each table
 * under its new name with the stock columns, and executeV2 retags messages with the same names.
 */
package any.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

public class OpenSSHV5test extends OpenSSHV5 {
	// alter table names to end with _T
	private String[] tableNames;

	// names without "_V" get their first character replaced by "$"
	private String modifyTableName(String tableName) {
		int idx = tableName.lastIndexOf("_V");
		if (idx == -1) {
			return ("$" + tableName.substring(1));
		} else {
			StringBuffer sb = new StringBuffer();
			// For SSH_V1, idx is 3, so SSH_ plus T plus 1 gives SSH_T1.
			sb.append(tableName.substring(0, idx + 1));
			sb.append("T");
			sb.append(tableName.substring(idx + 2));
			return (sb.toString());
		}
	}

	public OpenSSHV5test() {
		CollectorV2.CollectorTable[] stockTables = super.getTables();
		this.tableNames = new String[stockTables.length];
		for (int i = 0; i < stockTables.length; i++) {
			this.tableNames[i] = this
					.modifyTableName(stockTables[i].getTableName());
		}
	}

	@Override
	public CollectorV2.CollectorTable[] getTables() {
		CollectorV2.CollectorTable[] stockTables = super.getTables();

		CollectorV2.CollectorTable[] newTables = new CollectorV2.CollectorTable[stockTables.length];
		for (int i = 0; i < newTables.length; i++) {
			newTables[i] = new CollectorV2.CollectorTable(this.tableNames[i]);
			for (int j = 0; j < stockTables[i].getColumns().size(); j++) {
				newTables[i]
						.addColumn((CollectorV2.CollectorTable.Column) stockTables[i]
								.getColumns().get(j));
			}

		}
		return newTables;
	}

	@Override
	public Message[] executeV2() {
		Message[] stockMessages = super.executeV2();
		
		for (int i = 0; i < stockMessages.length; i++) {
			// Message i gets the i-th renamed name, so messages must come in table order;
			// ERROR_LOG messages keep their table.
			if (!(stockMessages[i].getTable()).equals("ERROR_LOG")) {
			stockMessages[i].setTable(this.tableNames[i]);
			}
		}
		return stockMessages;
	}
	
}
