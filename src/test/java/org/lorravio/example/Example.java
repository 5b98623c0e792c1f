/*
 * Runnable walk-through: creates department and employee tables linked by a foreign key, saves two
 * departments and three employees, reads Ann back and moves her to Lab. It then lists all
 * employees, deletes Cid and prints the JSON export, printing each step. The tables are dropped in
 * a finally block, so they go even when a step throws. They must not already exist, since CREATE
 * TABLE runs without IF NOT EXISTS.
 */
package org.lorravio.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.lorravio.client.GenericEntity;
import org.lorravio.tools.Col;
import org.lorravio.tools.Primary;
import org.lorravio.tools.Table;

/**
 * GenericEntity on the PostgreSQL database of scripts/start-databases.sh:
 * mvn -B -q test-compile exec:java
 */
public class Example {
    /**
     * Maps to the department table; the database makes the key.
     */
    @Table(name = "department")
    public static class Department {
        @Primary(auto = true) Integer id;
        @Col(name = "label") String name;

        public Department() {
        }

        @Override
        public String toString() {
            return name + " (" + id + ")";
        }
    }

    @Table(name = "employee")
    public static class Employee {
        @Primary(auto = true) Integer id;
        String name;
        /**
         * Stored in department_id as the referenced department's id. That column is a foreign key,
         * so a department must be saved before any employee refers to it.
         */
        @Col(name = "department_id", reference = "id") Department department;

        public Employee() {
        }

        @Override
        public String toString() {
            return name + " (" + id + ") in " + department;
        }
    }

    /**
     * Both the connection and the statement are closed when the try ends.
     */
    public static void main(String[] args) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/backend", "backend", "backend");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE department (id SERIAL PRIMARY KEY, label VARCHAR(40))");
            statement.execute("CREATE TABLE employee (id SERIAL PRIMARY KEY, name VARCHAR(40), department_id INT REFERENCES department (id))");
            try {
                GenericEntity dao = new GenericEntity(connection);
                // Departments are saved before employees because employee.department_id references
                // department(id).
                Department sales = department(dao, "Sales");
                Department lab = department(dao, "Lab");
                Object annId = employee(dao, "Ann", sales);
                employee(dao, "Bob", lab);
                Object cidId = employee(dao, "Cid", sales);
                // findById takes the key as a string, so the key save returned is converted.
                Employee ann = dao.findById(annId.toString(), Employee.class);
                System.out.println("found:   " + ann);
                ann.department = lab;
                dao.update(ann);
                System.out.println("updated: " + dao.findById(annId.toString(), Employee.class));
                System.out.println("all:     " + dao.findAll(Employee.class));
                // The delete here takes an Integer key, so the Object that save returned is cast.
                dao.delete(Employee.class, (Integer) cidId);
                System.out.println("deleted: " + cidId + ", left " + dao.findAll(Employee.class));
                System.out.println("json:    " + dao.exportToJSON(Employee.class));
            } finally {
                // One DROP removes both tables, so the foreign key does not set an order between
                // them.
                statement.execute("DROP TABLE employee, department");
            }
        }
    }

    private static Department department(GenericEntity dao, String name) throws Exception {
        Department department = new Department();
        department.name = name;
        // The generated key is kept on the object, so employees saved later store it as their
        // department_id.
        department.id = (Integer) dao.save(department);
        System.out.println("saved:   " + department);
        return department;
    }

    private static Object employee(GenericEntity dao, String name, Department department) throws Exception {
        Employee employee = new Employee();
        employee.name = name;
        employee.department = department;
        Object id = dao.save(employee);
        System.out.println("saved:   " + name + " (" + id + ")");
        return id;
    }
}
